/*
 * Download outcome stored per path and passed to listeners; ING means in progress.
 */
package com.brivolia.touchretouch.support.download;

public enum DownloadState{
    SUCCESS,FAIL,ING
}
