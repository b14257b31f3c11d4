// Stand-in for the messaging platform: marks a field group of generated nodes.
package com.neeve.rog;

public interface IRogValidatable {
}
