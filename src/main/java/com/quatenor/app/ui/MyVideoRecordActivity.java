/*
 * Lets the user record a short video and play back the latest one. The record button opens
 * ShootVedioActivity with request 200; an OK result carries the saved path in the "path" extra.
 * That path is kept in videoPath, and a thumbnail made from it becomes the play view's tiled
 * background. Tapping the play view opens VideoActivity with the path under EXTRA_VIDEO_PATH, or
 * shows a toast while nothing has been recorded.
 */
package com.quatenor.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quatenor.app.R;
import com.quatenor.app.ui.voip.VideoActivity;
import com.quatenor.app.util.VideoThumbnails;

public class MyVideoRecordActivity extends ECSuperActivity implements View.OnClickListener {
 
	private Button recordButton;// 录制小视频

    private ImageView playView;//播放最近录制的视频
    /**
     * Stays null until a recording comes back, and onClick uses that null to refuse playback.
     */
    private String videoPath = null;
    /**
     * Extra key under which the recorded path is passed to VideoActivity.
     */
    public static final String EXTRA_VIDEO_PATH = "sb";
    private void onTopRightClick(){
    	
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_first;
    }

    /**
     * One field reused for both the recorder and player launches.
     */
    Intent launchIntent;

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			// The result intent is read only for an OK result; a cancelled recording keeps the
			// previous path and thumbnail.
			if(resultCode==RESULT_OK){
				videoPath=data.getStringExtra("path");
				Toast.makeText(MyVideoRecordActivity.this, "存储路径为:"+videoPath, Toast.LENGTH_SHORT).show();
				Bitmap  bitmap = VideoThumbnails.createThumbnail(videoPath);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
	             // REPEAT tiles the thumbnail when it is smaller than the play view.
	             bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	             bd.setDither(true);
	             playView.setBackgroundDrawable(bd);
	             
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record_audio: // 跳转到视频录制界面
                launchIntent=new Intent(this, ShootVedioActivity.class);
                startActivityForResult(launchIntent, 200);
                break;
            case R.id.play: // 跳转到视频播放界面
                if(videoPath!=null){
                    launchIntent = new Intent(this, VideoActivity.class);
                    launchIntent.putExtra(EXTRA_VIDEO_PATH, videoPath);
                    startActivity(launchIntent);
                }else{
                    Toast.makeText(MyVideoRecordActivity.this, "文件不存在，不能播放",
                            Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.text_right: 
				onTopRightClick();
				break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the record button and the play view are given this activity as click listener here.
        recordButton= (Button) findViewById(R.id.btn_record_audio);
        playView = (ImageView) findViewById(R.id.play);
        recordButton.setOnClickListener(this);
        playView.setOnClickListener(this);

    }
}
