/*
 * An immutable pair of a member's id and name, as read from the Members table. The id is what a
 * selection yields, and the name is the text shown for it.
 */
package com.allmodulelib.model;

public class MemberItem {

    private final String memberId;
    private final String memberName;

    public MemberItem(String memberId, String memberName) {
        this.memberId = memberId;
        this.memberName = memberName;
    }

    public String getMemberId() {
        return memberId;
    }

    /**
     * The name, which the suggestions show and filter on.
     */
    @Override
    public String toString() {
        return memberName;
    }
}
