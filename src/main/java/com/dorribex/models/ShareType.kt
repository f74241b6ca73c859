/*
 * Names the two share kinds that ShareOutEntity picks between by whether imageData is set.
 */
package com.dorribex.models

enum class ShareType {
    PLAY_BILL, SHARE_LINK
}
