package q5

object r_2 {
    @JvmField var c = 0
}
