/*
 * Large-photo size tiers; createSmallPhoto decodes H, M, L at 1000, 500, 400.
 */
package com.autonavi.photosdk.entity;

public enum PhotoSize {
    H,
    M,
    L
}
