package com.evrebex.link.activities;

import com.evrebex.liblink.activities.FileLibraryActivity;

/**
 * 文件列表
 */

public class FileTransferActivity extends FileLibraryActivity {
}
