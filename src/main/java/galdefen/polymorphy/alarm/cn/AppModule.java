/*
 * Declares an empty public class with no fields, methods or annotations.
 */
package galdefen.polymorphy.alarm.cn;

public class AppModule {
}
