package com.elrevio.gmm25.itemtype

enum class ItemType {
  PROGRESS,
  HEADER,
  ITEM,
  ITEM_1,
  ITEM_2,
  ITEM_3,
  ITEM_4,
  ITEM_5,
  ITEM_6,
  ITEM_7,
  ITEM_8,
  ITEM_9,
  ITEM_10,
}
