/*
 * A viewer's comment.
 */
package com.kwai.gzone.live.opensdk.model.message;

public class CommentMessage extends QLiveMessage {
}
