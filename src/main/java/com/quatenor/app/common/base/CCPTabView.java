/*
 * Never instantiated; only its Class object, e.g. for a log tag, is usable.
 */
package com.quatenor.app.common.base;

/**
 * Names the log tag of a single tab of the launcher's tab bar.
 */
public final class CCPTabView {

    private CCPTabView() {
    }
}
