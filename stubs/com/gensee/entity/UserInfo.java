// Stand-in for the Gensee live player SDK: a room member, passed to the roster callbacks of
// OnPlayListener. The stand-in room has no other members, so none is ever made.
package com.gensee.entity;

public class UserInfo {
}
