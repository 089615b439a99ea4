/*
 * Extends a stored message with a flag for merged display.
 */
package com.sw.sma.entity

import com.sw.sma.database.MessageEntity

class MessageListBean : MessageEntity() {


    var isMerge: Boolean? = false//是否合并

}
