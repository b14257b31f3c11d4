// Stand-in for the messaging platform: makes XString instances of a caller-chosen type.
package com.neeve.lang;

public interface IXStringFactory<T extends XString> {
    T createXString();
}
