// Stand-in for the feedback SDK's store/version flavour enum.
package com.prilaren.feedback;

public enum VersionType {
    VERSION_GP
}
