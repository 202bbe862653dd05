// Stand-in for an AES file helper library (com.crypto.aes.file), not the library itself.
package com.crypto.aes.file

import java.io.File

object AESHelper {
    /**
     * No key for the offline files is known and no decoder is written here: the file is left as it is.
     *
     */
    @JvmStatic
    fun decryptOfflineFile(file: File) {
    }
}
