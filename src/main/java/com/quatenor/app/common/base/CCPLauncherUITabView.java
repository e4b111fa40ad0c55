/*
 * Never instantiated; only its Class object, e.g. for a log tag, is usable.
 */
package com.quatenor.app.common.base;

/**
 * Names the log tag of the launcher's tab bar (BottomLayout).
 */
public final class CCPLauncherUITabView {

    private CCPLauncherUITabView() {
    }
}
