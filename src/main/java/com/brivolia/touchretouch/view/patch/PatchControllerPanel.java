/*
 * Empty class used as the binding target of PatchControllerPanel_ViewBinding.
 */
package com.brivolia.touchretouch.view.patch;

public class PatchControllerPanel {
}
