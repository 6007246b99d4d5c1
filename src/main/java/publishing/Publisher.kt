/*
 * Marker interface with no members; session handlers get it through a supplier.
 */
package publishing

interface Publisher
