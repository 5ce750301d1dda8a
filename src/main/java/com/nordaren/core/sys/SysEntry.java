package com.nordaren.core.sys;

/**
 * Plain host and port pair. Its fields are package-private.
 */
public class SysEntry {
    String host;
    int port;
}
