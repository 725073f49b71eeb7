/*
 * Holds one posted comment; a nonzero parentId marks it as a reply, and datePosted must be set
 * before generateStringDate formats it as abbreviated month, day and year.
 */
package org.fenvotra.jewishtv.models;

import org.joda.time.DateTime;

public class Comment {
    public String location;
    public String author;
    public String subject;
    public String body;
    public DateTime datePosted;
    public String affiliateSite;
    public String inResponseTo;
    public int parentId;
    public int id;
    public boolean isAdminComment;

    public boolean isReply() { return parentId != 0; }

    public String generateStringDate() {
        return datePosted.toString("MMM d, yyyy");
    }
}
