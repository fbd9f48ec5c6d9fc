/* Stand-in for the platform native library SyMNative: nothing to export, it only has to load. */
