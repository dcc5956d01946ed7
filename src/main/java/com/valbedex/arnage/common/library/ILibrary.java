/*
 * Source of a library's version string and content.
 */
package com.valbedex.arnage.common.library;

import java.io.InputStream;

public interface ILibrary
{
	public String getVersion() throws Exception;
    public InputStream getInputStream() throws Exception;
}
