// Stand-in for the messaging platform: iterates strings by copying each into a caller's reused XString.
package com.neeve.lang;

public interface XStringIterator {
    boolean hasNext();
    void nextInto(XString target);
}
