/* Stand-in for the native libopenconnect.so and libstoken.so that App.onCreate loads: empty libraries. */
int native_stand_in;
