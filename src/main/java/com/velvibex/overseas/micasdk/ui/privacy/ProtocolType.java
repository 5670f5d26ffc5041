/*
 * Chooses which document page is opened: the user agreement or the privacy policy.
 */
package com.velvibex.overseas.micasdk.ui.privacy;

public enum ProtocolType {
    AGREEMENT_PROTOCOL,
    PRIVACY_PROTOCOL
}
