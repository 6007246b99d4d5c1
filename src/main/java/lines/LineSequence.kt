/*
 * Exposes a BufferedReader as a lazy sequence of lines that reads one line ahead only when hasNext
 * asks. Each iterator() call shares the same reader, so a second pass continues from where the
 * first one stopped.
 */
package lines

import java.io.BufferedReader

class LineSequence(private val reader: BufferedReader) : Sequence<String> {
  override fun iterator(): Iterator<String> {
    class LineIterator : Iterator<String> {
      override fun hasNext(): Boolean {
        // endReached stops further readLine calls once the reader returns null.
        if (nextLine == null && !endReached) {
          nextLine = reader.readLine()
          if (nextLine == null) endReached = true
        }
        return nextLine != null
      }

      override fun next(): String {
        if (!hasNext()) {
          throw NoSuchElementException()
        }
        val answer = nextLine
        // Clearing nextLine makes the next hasNext read a fresh line.
        nextLine = null
        return answer!!
      }

      private var nextLine: String? = null
      private var endReached = false
    }


    return LineIterator()
  }
}
