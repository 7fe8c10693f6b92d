// Plain stand-in: the code only loads its companion p, which holds nothing.
package c3

class h_2 {
    companion object p
}
