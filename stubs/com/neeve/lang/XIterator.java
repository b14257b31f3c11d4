// Stand-in for the messaging platform: the iterator type of the platform's collections.
package com.neeve.lang;

import java.util.Iterator;

public interface XIterator<T> extends Iterator<T> {
}
