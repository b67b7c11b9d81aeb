/*
 * Declares no methods, so implementing it adds no obligations.
 */
package com.obtabex.networks.core;

public interface IAppWallPlatform {
}
