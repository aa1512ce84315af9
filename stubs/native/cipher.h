/*
 * Stand-in: the keyed byte cipher that the stand-in API server (stubs/server) applies to listen
 * files and that the encryptor stand-in inverts. The real cipher is not known; this one is shared
 * by the two stand-ins. Its twin is CIPHER_KEY in stubs/server/com/selvanix/stubs/ApiServer.java.
 */
#ifndef STUB_CIPHER_H
#define STUB_CIPHER_H

#define CIPHER_KEY "selvanix-stand-in-key"

#endif
