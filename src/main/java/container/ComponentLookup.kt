package container

/** The component container that a creator is given; the host hands it in. */
interface ComponentLookup
