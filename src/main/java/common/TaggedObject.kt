package common

/** An object shared between components, told apart by its tag. */
class TaggedObject(@JvmField val tag: Int)
