/*
 * Presentation event made of a PptEventType plus an optional page and flag, filled by three
 * chained constructors; any field left out keeps its Java default, page 0 and flag false.
 */
package com.evrebex.liblink.event;

public class PptEvent {
    public enum PptEventType {
        PPTDownloadSuccess,
        PPTPageChanged,
        PPTPageTurning,
        PPTMarkIn,
    }

    public PptEventType type;
    public int page;
    public boolean flag;

    public PptEvent(PptEventType type) {
        this.type = type;
    }

    public PptEvent(PptEventType type, int page) {
        this(type);
        this.page = page;
    }

    public PptEvent(PptEventType type, int page, boolean flag) {
        this(type, page);
        this.flag = flag;
    }
}
