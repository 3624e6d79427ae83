package com.gallelio.slidingmenu.common;

/**
 * 草稿类型，draft_box 表的 type 列保存其 ordinal
 */
public enum DraftType {
	IM
}
