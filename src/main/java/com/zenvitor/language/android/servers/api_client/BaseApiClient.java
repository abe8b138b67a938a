/*
 * Abstract base class with no members.
 */
package com.zenvitor.language.android.servers.api_client;

public abstract class BaseApiClient
{
}
