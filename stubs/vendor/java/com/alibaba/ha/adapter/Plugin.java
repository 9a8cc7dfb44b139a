// Stand-in for the Ali HA adapter's Plugin list: no Maven registry serves it. The app adds only
// the TLog plugin.
package com.alibaba.ha.adapter;

public enum Plugin {
    tlog
}
