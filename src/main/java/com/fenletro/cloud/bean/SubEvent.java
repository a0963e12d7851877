/*
 * Event object with an optional text message, posted through EventBus.
 */
package com.fenletro.cloud.bean;

public class SubEvent {
    public String msg;

    public SubEvent() {
    }

    public SubEvent(String msg) {
        this.msg = msg;
    }
}
