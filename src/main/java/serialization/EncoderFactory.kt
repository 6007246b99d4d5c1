package serialization

import encoding.Encoder

class EncoderFactory {
    companion object {
        /** Writes the value's text form. */
        @JvmField val ENCODER = Encoder { value, writer -> writer.write(value.toString()) }
    }
}
