/*
 * Turns a JSON push payload into an ECMessage in two calls that share this object's public fields:
 * parseFromJson fills the fields from the payload's msg* keys, Base64-decoding the content, domain
 * and extension options, and toECMessage then builds a typed message body from them. parseFromJson
 * must run first, or toECMessage works from default values. The numeric msgType picks both the
 * reported ECMessage.Type and the body branch. The decoded extOpts JSON carries per-type extras
 * such as flags, media sizes and link-preview fields.
 */
package com.yuntongxun.ecsdk.core;

import android.util.Base64;

import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.core.log.Logger;
import com.yuntongxun.ecsdk.core.util.StringUtils;
import com.yuntongxun.ecsdk.core.util.HashUtils;
import com.yuntongxun.ecsdk.core.setup.AccountInfo;
import com.yuntongxun.ecsdk.core.setup.SetupConfig;
import com.yuntongxun.ecsdk.im.ECCallMessageBody;
import com.yuntongxun.ecsdk.im.ECCmdMessageBody;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECPreviewMessageBody;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECUserStateMessageBody;
import com.yuntongxun.ecsdk.im.ECVideoMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息解析第三方透传消息
 */
public final class PushMessageParser {
	/**
	 * 消息版本号
	 */
    public int version;
	public int msgType;
	public String msgId;
	public String content;
	public String sender;
	public String senderNick;
	public String receiver;
	public String rawJson;
	public String fileName;
	public String fileUrl;
	public String crc;
	public String picData;
	public long fileSize;
	public long dateCreated;
	public String domain;
	public String extOpts;

    public int mcmEvent;

	/**
	 * Decodes the bytes and turns them back into text with the platform default charset; null or
	 * empty input gives null, so callers keep a null field rather than an empty one.
	 */
	private static String decodeBase64(String content) {
		if(!StringUtils.isEmpty(content)) {
			return new String(Base64.decode(content.getBytes(), Base64.DEFAULT));
		}
		return null;
	}

	/**
	 * Only a callType of exactly 1 gives VIDEO; 0, any other integer, a missing key, empty input
	 * or unparseable JSON all give VOICE.
	 */
	private static ECCallMessageBody.CallType parseCallType(String callTypeJson) {
		if(!StringUtils.isEmpty(callTypeJson)) {
			try {
				JSONObject callTypeObj = new JSONObject(callTypeJson);
				if(callTypeObj.has("callType")) {
					int callType = callTypeObj.getInt("callType");
					if(callType == 0) {
						return ECCallMessageBody.CallType.VOICE;
					}else if(callType == 1) {
						return ECCallMessageBody.CallType.VIDEO;
					}else {
						return ECCallMessageBody.CallType.VOICE;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ECCallMessageBody.CallType.VOICE;
	}
	
	/**
	 * Codes 1 and 11 both map to text and 6 and 7 both map to file; 9 and every code not listed
	 * map to NONE.
	 */
	public final ECMessage.Type getMessageType() {
		switch(msgType) {
		case 1:
        case 11:
			return ECMessage.Type.TXT;
		case 2:
			return ECMessage.Type.VOICE;
		case 3:
			return ECMessage.Type.VIDEO;
		case 4:
			return ECMessage.Type.IMAGE;
		case 5:
			return ECMessage.Type.LOCATION;
		case 6:
		case 7:
			return ECMessage.Type.FILE;
		case 8:
			return ECMessage.Type.RICH_TEXT;
		case 10:
			return ECMessage.Type.CALL;
		case 12:
			return ECMessage.Type.STATE;
		case 26:
			return ECMessage.Type.CMD;
		default:
			return ECMessage.Type.NONE;
		}
	}
	
	/**
	 * Each field is set only when its key is present, and nothing is reset first, so reusing an
	 * instance keeps earlier values for absent keys. Empty input leaves all fields, rawJson
	 * included, untouched; a JSONException returns quietly and keeps whatever was parsed before
	 * it.
	 */
	public final void parseFromJson(String json) {
		if(!StringUtils.isEmpty(json)) {
			this.rawJson = json;
			try {
				JSONObject obj = new JSONObject(json);
				if(obj.has("msgDateCreated")) {
					// A missing or unparseable date falls back to the current time, and a zero or
					// negative result is replaced the same way, so a present key always yields a
					// positive time.
					dateCreated = StringUtils.toLong(obj.getString("msgDateCreated"), StringUtils.getCurrentTime());
                    if(dateCreated <= 0) {
                        dateCreated = StringUtils.getCurrentTime();
                    }
				}
                if(obj.has("version")) {
                    this.version = obj.getInt("version");
                }
				// dateCreated and version must be read before msgId below, because both go into
				// the id.
				if(obj.has("msgType")) {
					msgType = obj.getInt("msgType");
				}
				if(obj.has("msgId")) {
					// Example: msgDateCreated "1000" with msgId "abc" gives "1000|abc"; if the
					// date key is absent, dateCreated is still 0 and the id becomes "0|abc".
					msgId = dateCreated + "|" + obj.getString("msgId");
				}else {
                    // Without a server id, the hash of the raw payload plus the version stands in,
                    // so the same payload with version 3 always yields the same "<hash>|3".
                    msgId = HashUtils.hashBytes(json.getBytes()) + "|" + version;
                }
				if(obj.has("msgContent")) {
					content = decodeBase64(obj.getString("msgContent"));
				}
				if(obj.has("msgSender")) {
					sender = obj.getString("msgSender");
				}
                if(obj.has("msgSenderNick")) {
                    senderNick = obj.getString("msgSenderNick");
                }
				if(obj.has("msgReceiver")) {
					receiver = obj.getString("msgReceiver");
                    String account = AccountInfo.getUserId();
                    // The receiver is rewritten against the logged-in user's id, which toECMessage
                    // later compares with the sender.
                    receiver = StringUtils.normalizeAccount(receiver, account);
				}
				if(obj.has("msgFileName")) {
					fileName = obj.getString("msgFileName");
				}
				if(obj.has("msgFileUrl")) {
					fileUrl = obj.getString("msgFileUrl");
				}
				if(obj.has("msgFileSize")) {
					fileSize = StringUtils.toLong(obj.getString("msgFileSize"), 0L);
				}
				if(obj.has("msgPicData")) {
					picData = obj.getString("msgPicData");
				}
				if(obj.has("msgDomain")) {
					domain = decodeBase64(obj.getString("msgDomain"));
				}

				// Runs after both file keys are read, so a name taken from the URL is used only
				// when the payload gives none.
				if(StringUtils.isEmpty(fileName) && !StringUtils.isEmpty(fileUrl)) {
					String sourceFileName = StringUtils.getFileNameFromUrl(fileUrl);
					fileName = sourceFileName;
				}
				
				if(obj.has("msgCrc")) {
					crc = obj.getString("msgCrc");
				}

                if(obj.has("mcmEvent")) {
                    mcmEvent = obj.getInt("mcmEvent");
                }

                if(obj.has("extOpts")) {
                    extOpts = decodeBase64(obj.getString("extOpts"));
                }
			} catch (JSONException e) {
                return;
			}
		}
	}
	

	/**
	 * Creates a TXT message and then overwrites its type from msgType, so the body branch below
	 * and the reported type agree.
	 */
	public final ECMessage toECMessage() {
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
        ECMessage.Type bodyType = getMessageType();
        msg.setType(bodyType);
        /**
         * 解析扩展字段
         */
        if(!StringUtils.isEmpty(extOpts)) {
            try {
                JSONObject extObj = new JSONObject(extOpts);
                // Bad extOpts JSON is only logged here; the other extOpts readers below parse it
                // again on their own.
                if(extObj.has("apsalert")) {//需要push的消息扩展字段
                    msg.setApsAlert(extObj.getString("apsalert"));
                }
            } catch (JSONException e) {
                Logger.debug("ECPushMsgInner", "can not found apsalert key");
            }

        }
		// Codes 1 and 11 skip to the plain text branch at the end.
		if(msgType != 1 && msgType != 11) {
			if(msgType == 26) {
				// Each flag is true only when its value is exactly 1. A JSONException stops the
				// remaining flags, read in the order isSave, isHint, isSyncMsg, isOfflinePush, but
				// the body is still attached.
				ECCmdMessageBody body = new ECCmdMessageBody(content);
                if(!StringUtils.isEmpty(extOpts)) {
                    try {
                        JSONObject json = new JSONObject(extOpts);
                        if(json.has("isSave")) {
                            int isSave = json.getInt("isSave");
                            body.setIsSave(isSave == 1 ? true : false);
                        }

                        if(json.has("isHint")) {
                            int isHint = json.getInt("isHint");
                            body.setIsHint(isHint == 1 ? true : false);
                        }

                        if(json.has("isSyncMsg")) {
                            int isSyncMsg = json.getInt("isSyncMsg");
                            body.setIsSyncMsg(isSyncMsg == 1 ? true : false);
                        }

                        if(json.has("isOfflinePush")){
                            int offlineRule = json.getInt("isOfflinePush");
                            body.setOffLineRule(body.parserRule(offlineRule));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

				msg.setBody(body);
			}else if(msgType == 5) {
				msg.setBody(MessageBodies.createLocationBody(content));
			}else if(msgType == 12) {
				ECUserStateMessageBody body = new ECUserStateMessageBody(content);
				msg.setBody(body);
			}else if(msgType == 10) {
				ECCallMessageBody callBody = new ECCallMessageBody(content);
				// The call type is read from the decoded domain only when the setup enables it;
				// otherwise the body keeps its own default.
				if(SetupConfig.isCallTypeEnabled()) {
					callBody.setCallType(parseCallType(domain));
				}
				msg.setBody(callBody);
			}else if(MessageBodies.isFileType(msg.getType())) {
				String remoteUrl = StringUtils.trimUrl(fileUrl);//过滤不必要的符号
					
				// A relative URL gets the file server prefix; the "http" check also lets "https"
				// URLs through unchanged.
				if(!StringUtils.isEmpty(remoteUrl) && !remoteUrl.startsWith("http")) {
					String prefixUrl = AccountInfo.getFileServerPrefix();
					remoteUrl = prefixUrl + remoteUrl;
				}
				ECFileMessageBody fileBody = new ECFileMessageBody();
				// isCompress is set on this base body, so it survives only for codes 6 and 7,
				// where fileBody is not replaced; code 7 gives false, code 6 true.
				fileBody.setIsCompress(msgType != 7);
				if(msgType == 2) {
					fileBody = new ECVoiceMessageBody(remoteUrl);
				}else if(msgType == 3) {
					ECVideoMessageBody videoBody = new ECVideoMessageBody();
                    if(!StringUtils.isEmpty(extOpts)) {
                        try {
                            JSONObject jsonOpts = new JSONObject(extOpts);
                            if(jsonOpts.has("sizeH")) {
                                // A NumberFormatException on sizeH skips sizeW as well, since both
                                // share one try block.
                                videoBody.setHeight(Integer.parseInt(jsonOpts.getString("sizeH")));
                            }
                            if(jsonOpts.has("sizeW")) {
                                videoBody.setWidth(Integer.parseInt(jsonOpts.getString("sizeW")));
                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                    // A URL ending in "_thum" is the thumbnail; dropping its five characters gives
                    // the video URL, e.g. "v.mp4_thum" keeps that as the thumbnail and "v.mp4" as
                    // the remote URL. Otherwise "_thum" is appended to derive the thumbnail.
                    if(!StringUtils.isEmpty(remoteUrl) && remoteUrl.endsWith("_thum")) {
                        videoBody.setThumbnailUrl(remoteUrl);
                       //处理thumbnail url
                        remoteUrl = remoteUrl.substring(0, remoteUrl.length() - 5);
                    }else {
                        videoBody.setThumbnailUrl(remoteUrl + "_thum");
                    }
                    fileBody = videoBody;
				} else if(msgType == 4) {
					//图片消息
					ECImageMessageBody imgBody = new ECImageMessageBody();
                    if(!StringUtils.isEmpty(extOpts)) {
                        try {
                            JSONObject jsonOpts = new JSONObject(extOpts);
                            if(jsonOpts.has("sizeH")) {
                                String sizeH = jsonOpts.getString("sizeH");
                                // A decimal size keeps its integer part, e.g. "480.5" splits into
                                // "480" and "5" and sets 480; a value with more than one dot
                                // splits into more than two parts and leaves the size unset.
                                if(sizeH != null && sizeH.contains(".")){
                                    String[] strs = sizeH.split("\\.");
                                    if(strs != null && strs.length == 2) {
                                        imgBody.setHeight(Integer.parseInt(strs[0]));
                                    }
                                }else {
                                    imgBody.setHeight(Integer.parseInt(sizeH));
                                }
                            }
                            if(jsonOpts.has("sizeW")) {
                                String sizeW = jsonOpts.getString("sizeW");
                                if(sizeW != null && sizeW.contains(".")) {
                                    String[] strs = sizeW.split("\\.");
                                    if(strs != null && strs.length == 2) {
                                        imgBody.setWidth(Integer.parseInt(strs[0]));
                                    }
                                }else {
                                    imgBody.setWidth(Integer.parseInt(sizeW));
                                }
                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
					// Unlike video, an image URL without "_thum" gets no thumbnail URL at all.
					if(!StringUtils.isEmpty(remoteUrl) && remoteUrl.endsWith("_thum")) {
						//图片的拉取地址和缩略图的地址
						imgBody.setThumbnailFileUrl(remoteUrl);
						remoteUrl = remoteUrl.substring(0, remoteUrl.length()-5);
					}
					
					fileBody = imgBody;
				}else if(msgType == 6) {
                    if(!StringUtils.isEmpty(extOpts)) {
                        try {
                            JSONObject jsonOpts = new JSONObject(extOpts);
                            if(jsonOpts.has("originFileLen")) {
                                // The original length arrives as a string and is parsed to a long;
                                // a bad value is printed and left unset.
                                fileBody.setOriginFileLength(Long.parseLong(jsonOpts.getString("originFileLen")));
                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(msgType == 8) {
                    //超链接属性字段
					ECPreviewMessageBody previewBody = new ECPreviewMessageBody();
					fileBody = previewBody;
                    if(!StringUtils.isEmpty(extOpts)) {
                        try {
                            JSONObject jsonOpts = new JSONObject(extOpts);
                            // getString throws when a key is missing, so a missing title, desc,
                            // url or imgPath abandons every step after it, including the thumbnail
                            // split.
                            previewBody.setTitle(jsonOpts.getString("title"));
                            previewBody.setDescContent(jsonOpts.getString("desc"));
                            previewBody.setUrl(jsonOpts.getString("url"));

                            if(!StringUtils.isEmpty(remoteUrl) && remoteUrl.endsWith("_thum")) {
                                //图片的拉取地址和缩略图的地址
                                previewBody.setThumbnailFileUrl(remoteUrl);
                                remoteUrl = remoteUrl.substring(0, remoteUrl.length()-5);
                            }

                            String imgUrl = jsonOpts.getString("imgPath");
                            // imgPath replaces the remote URL when that URL is empty or when
                            // imgPath is itself an absolute http address.
                            if(StringUtils.isEmpty(remoteUrl) || (!StringUtils.isEmpty(imgUrl) && imgUrl.startsWith("http"))) {
                                remoteUrl = imgUrl;
                            }
                        } catch (JSONException e) {
                            Logger.error("ECPushMsgInner", e, "get JSONException on parse ECPreviewMessageBody");
                        }
                    }
                }
				// These common fields apply to every file-based body, whichever subclass was
				// chosen above; each starts as not downloaded.
				fileBody.setRemoteUrl(remoteUrl);
				fileBody.setLength(fileSize);
				fileBody.setFileName(fileName);
				
				fileBody.setDownloaded(false);
				String fileExt = StringUtils.getFileExtension(fileName);
				// A trailing thumbnail marker is removed from the extension, e.g. "jpg_thum"
				// becomes "jpg"; replace removes every "_thum", not only the last.
				if(!StringUtils.isEmpty(fileExt) && fileExt.endsWith("_thum")) {
					//如果是缩略图扩展名，则去掉该扩展名
					fileExt = fileExt.replace("_thum", "");
				}
				
				fileBody.setFileExt(fileExt);
				msg.setBody(fileBody);
			}else {
				//暂不支持的消息类型
				msg.setType(ECMessage.Type.TXT);
				// Unsupported codes are shown as a text message with a placeholder asking the user
				// to upgrade, and the type is reset to TXT to match that body.
				msg.setBody(new ECTextMessageBody("不支持消息类型，请升级版本"));
			}
		}else {
			ECTextMessageBody body = new ECTextMessageBody(content);
            if(!StringUtils.isEmpty(extOpts)) {
                 try {
                     JSONObject json = new JSONObject(extOpts);
                     if(json.has("isat")) {
                         int isat = json.getInt("isat");
                         // Only a value of exactly 1 marks the text as an @-mention.
                         body.setIsAt(isat == 1 ? true : false);
                     }
                 } catch (JSONException e) {
                     e.printStackTrace();
                 }
            }
			msg.setBody(body);
		}
		
		msg.setFrom(sender);
        msg.setNickName(senderNick);
		msg.setTo(receiver);
		
		// A missing date leaves dateCreated at 0, so the current time is used instead.
		msg.setMsgTime(dateCreated > 0 ? dateCreated : StringUtils.getCurrentTime());
		msg.setMsgStatus(ECMessage.MessageStatus.SUCCESS);
		// SEND only when the current user sent the message to someone else; a message to oneself
		// counts as received.
		if(!StringUtils.isEmpty(sender) && sender.equals(AccountInfo.getUserId()) && !sender.equals(receiver)) {
			msg.setDirection(ECMessage.Direction.SEND);
		}else {
			msg.setDirection(ECMessage.Direction.RECEIVE);
		}
		
		msg.setMsgId(msgId);
		// A receiver starting with "G" or "g" marks a group. The session is the group for group
		// messages, the receiver for one's own messages, and otherwise the sender, so a one-to-one
		// chat lands in the peer's session either way.
		boolean isGroupMsg = (receiver != null && receiver.toUpperCase().startsWith("G"));
		msg.setSessionId(isGroupMsg ? receiver : (sender != null && sender.equals(AccountInfo.getUserId()) ? receiver : sender));
        //消息版本号
        msg.setVersion(version);
        //解析透传消息的domain字段
        msg.setUserData(domain);
		return msg;
	}
}
