package com.soldetra.soldetra.core;

import com.soldetra.soldetra.ui.entity.U9File;

import java.io.File;

/**
 * The disk's type code of a file (0 folder, 76 image, 204 video ...), as U9File reads it.
 */
public class FileTypeDetector {

    public static int detectType(File file) {
        return file.isDirectory() ? U9File.TYPE_FOLDER : U9File.typeOf(file.getName());
    }
}
