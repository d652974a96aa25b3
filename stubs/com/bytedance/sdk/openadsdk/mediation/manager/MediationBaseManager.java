package com.bytedance.sdk.openadsdk.mediation.manager;

/**
 * Stand-in for the TT ad SDK's mediation: what a loaded ad tells of its mediation.
 */
public interface MediationBaseManager {
}
