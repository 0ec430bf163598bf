package com.common.core;

/**
 * Has no members, so nothing in it runs or keeps state.
 */
public class UMSdkManager {
}
