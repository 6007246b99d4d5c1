/*
 * Function object that appends each line it receives to the list passed in.
 */
package lines

import app.lambda.AbstractLambda

class LineCollector(private val lines: ArrayList<String>) : AbstractLambda<Unit>(1), (String) -> Unit {
  override fun invoke(line: String) {
    lines.add(line)
  }
}
