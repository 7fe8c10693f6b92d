package s5

typealias i_2 = tasks.CompletionSource
