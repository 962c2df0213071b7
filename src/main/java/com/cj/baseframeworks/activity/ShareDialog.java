package com.cj.baseframeworks.activity;

/**
 * Hosts a share window (a social network's share page) as BrowserDialog hosts any new window.
 */
public class ShareDialog extends BrowserDialog {
}
