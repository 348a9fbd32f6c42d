/*
 * Holds one comment as final fields. The constructor trims the text and uses "Anonymous" for a
 * missing author and an empty string for a missing image URL or body, so no text field is ever
 * null.
 */
package com.evvoro.app;

final class VideoCommentItem {
  final long id;
  final String authorName;
  final String authorImageUrl;
  final String body;
  final boolean canDelete;
  final boolean canHide;

  public VideoCommentItem(
      long id,
      String authorName,
      String authorImageUrl,
      String body,
      boolean canDelete,
      boolean canHide
  ) {
    this.id = id;
    this.authorName = authorName == null ? "Anonymous" : authorName.trim();
    this.authorImageUrl = authorImageUrl == null ? "" : authorImageUrl.trim();
    this.body = body == null ? "" : body.trim();
    this.canDelete = canDelete;
    this.canHide = canHide;
  }
}
