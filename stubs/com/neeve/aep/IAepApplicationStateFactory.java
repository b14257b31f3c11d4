// Stand-in for the messaging platform: the app's state factory; the engine creates the state once at start with createState(null).
package com.neeve.aep;

import com.neeve.sma.MessageView;

public interface IAepApplicationStateFactory {
    Object createState(MessageView view);
}
