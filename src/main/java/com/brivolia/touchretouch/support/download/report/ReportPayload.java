/*
 * Has no fields; BugReporter serializes instances as trace payloads.
 */
package com.brivolia.touchretouch.support.download.report;

public class ReportPayload {
}
