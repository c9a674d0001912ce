/*
 * Adds a childList of plain CommentModel replies, so nesting stops at one level.
 */
package com.caldalix.salesandmarket.data.net.model;

import java.util.List;

/**
 * 回复模型
 */

public class Comment1Model extends CommentModel {
    public List<CommentModel> childList; // 回复
}
