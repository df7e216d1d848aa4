package com.evrebex.liblink.model;

/**
 * Connection data read from a PC's QR code (see ConfigParser).
 */
public class LinkConfig {
    /** The scanned text as it was given. */
    public String content;
    /** Hotspot to join first, with its password and security. */
    public String ssid;
    public String password;
    public String security;
    /** Matched against the qrcodeid of the PC's cmd 24 reply. */
    public String serial;
    /** Wi-Fi network the PC is on, suggested when the phone is elsewhere. */
    public String networkSsid;
    /** PC addresses to ask with cmd 4; null when the code carries none. */
    public String[] ips;
}
