package kotlin.jvm.internal

typealias s_2 = Ref.ObjectRef<Any?>
