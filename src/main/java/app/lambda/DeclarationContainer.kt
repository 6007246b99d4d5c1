package app.lambda

/** Something that declares Kotlin members. */
interface DeclarationContainer
