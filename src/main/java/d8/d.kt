package d8

/** Something that declares Kotlin members. */
interface d
