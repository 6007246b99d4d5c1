/*
 * Known products, each with a display label, the one-byte code matched against byte 5 of the
 * identify reply, and a key string. toString shows the label, and isBudFamily marks three of them.
 */
package app.norverex

enum class ProductType (
  val label : String,
  @JvmField val code : Byte,
  val key : String
) {

  WidiMaster("WIDI Master", 0x9  , "widimaster"),
  WidiHost("Widi Uhost", 0xa, "widihost"),
  WidiJack("WIDI Jack", 0xb, "widijack"),
  XViveMD1("Xvive MD1", 0xc, "xvivemd1"),
  Kurzweil("Kurzweil AirMIDI",0xd, "kurzweil"),
  WidiBudPro("WidiBud Pro",0xe, "widibudpro"),
  WidiCore("WidiCore",0xf, "widicore"),
  Widithru6("WIDI Thru6 BT", 0x12, "widithru6"),
  Midithru5("MIDI Thru5 WC", 0x18, "midithru5"),
  Widimasterflex("WIDIFLEX",0x1b, "widimasterflex"),
  Widibudflex("WIDIFLEX USB",0x19, "widibudflex");

  override fun toString(): String {
    return label
  }

  fun isBudFamily() : Boolean {
    return this == WidiBudPro  || this == WidiHost ||  this == Widibudflex
  }

}
