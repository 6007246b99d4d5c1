package i3

class c_2 {
    enum class a_2 { INVALID_PAYLOD }
}
