package com.evrebex.liblink.model.httpModel;

/**
 * The data part of an upload reply (UploadDataInfo); no caller reads a field of it.
 */
public class UploadInfo {
}
