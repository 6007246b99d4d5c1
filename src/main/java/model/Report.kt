/*
 * Empty abstract types nested as report, session and event, with no members.
 */
package model

abstract class Report {
    abstract class Session {
        abstract class Event
    }
}
