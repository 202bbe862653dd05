// Stand-in for an AES file helper library (com.crypto.aes.file), not the library itself.
package com.crypto.aes.file

object AESHelper {
    /**
     * No key for the offline files is known and no decoder is written here: the file (a path) is
     * left as it is.
     */
    @JvmStatic
    fun decryptOfflineFile(file: String) {
    }
}
