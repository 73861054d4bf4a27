package com.gallevo.sdk.utilities;

/**
 * Base class of the SDK's stored data points.
 */
public abstract class GallevoParcelable {
}
